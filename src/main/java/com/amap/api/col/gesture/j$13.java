/*
 * Runnable that, when run, hands its stored j instance to a static helper on j.
 */
package com.amap.api.col.gesture;

final class j$13 implements Runnable {
   final j owner;

   j$13(j owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      j.access$10600(this.owner);
   }
}
