// Stand-in for the Getui push SDK's callback interface that g implements.
package com.igexin.b.a.b.a.a.a;

import com.igexin.b.a.b.a.a.k;
import com.igexin.b.a.b.e;

public interface c {

	void a(k msg);

	void a(e event);

	void a(Exception ex);
}
