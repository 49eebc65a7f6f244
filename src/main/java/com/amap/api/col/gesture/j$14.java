package com.amap.api.col.gesture;

import android.os.Message;
import android.view.MotionEvent;

import com.amap.api.maps.model.Poi;

final class j$14 implements Runnable {
   final j owner;
   final MotionEvent event;

   j$14(j owner, MotionEvent event) {
      this.owner = owner;
      this.event = event;
   }

   @Override
   public final void run() {
      try {
         Message message = Message.obtain();
         // Float touch coordinates are truncated toward zero to whole pixels for the lookup.
         Poi poi = j.access$8100(this.owner, (int)this.event.getX(), (int)this.event.getY());
         // A POI under the touch point is posted to the handler; otherwise the touch is handled as a plain map click.
         if(this.owner.B != null) {
            if(poi != null) {
               message.what = 20;
               message.obj = poi;
               this.owner.i.sendMessage(message);
               return;
            }
         }

         j.access$8300(this.owner, this.event);
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }
}
