/*
 * Forwards three callback kinds to its owner d: messages go to d.access$3700, events send empty
 * message 3 through o, and exceptions are logged before b() runs.
 */
package com.igexin.b.a.b.a.a;

import com.igexin.b.a.c.a;

class g implements com.igexin.b.a.b.a.a.a.c {
   final d a_4;

   g(d owner) {
      this.a_4 = owner;
   }

   @Override
   public void a(k msg) {
      d.access$3700(this.a_4, msg);
   }

   @Override
   public void a(com.igexin.b.a.b.e event) {
      this.a_4.o.sendEmptyMessage(3);
   }

   @Override
   public void a(Exception ex) {
      a.b(d.e_3 + "|w" + " ex = " + ex.toString());
      this.a_4.b();
   }
}
