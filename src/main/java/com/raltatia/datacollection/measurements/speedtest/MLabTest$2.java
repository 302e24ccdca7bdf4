/*
 * Runnable that calls access$21300 and then access$21400 on its enclosing MLabTest.
 */
package com.raltatia.datacollection.measurements.speedtest;

class MLabTest$2 implements Runnable {
  final MLabTest this$0;

  MLabTest$2(MLabTest test) {
    this.this$0 = test;
  }

  public void run() {
    MLabTest.access$21300(this.this$0);
    MLabTest.access$21400(this.this$0);
  }
}
