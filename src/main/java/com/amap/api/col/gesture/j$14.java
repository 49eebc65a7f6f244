package com.amap.api.col.gesture;

import android.os.Message;
import android.view.MotionEvent;

import com.amap.api.maps.model.Poi;

final class j$14 implements Runnable {
   final j this$0;
   final MotionEvent val$a;

   j$14(j owner, MotionEvent event) {
      this.this$0 = owner;
      this.val$a = event;
   }

   @Override
   public final void run() {
      try {
         Message message = Message.obtain();
         // Float touch coordinates are truncated toward zero to whole pixels for the lookup.
         Poi poi = j.access$8100(this.this$0, (int)this.val$a.getX(), (int)this.val$a.getY());
         // A POI under the touch point is posted to the handler; otherwise the touch is handled as a plain map click.
         if(this.this$0.B != null) {
            if(poi != null) {
               message.what = 20;
               message.obj = poi;
               this.this$0.i.sendMessage(message);
               return;
            }
         }

         j.access$8300(this.this$0, this.val$a);
         return;
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }
}
