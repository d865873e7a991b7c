// Stand-in for the Getui push SDK's event class that g receives.
package com.igexin.b.a.b;

public class e {
}
