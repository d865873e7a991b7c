// Stand-in for the Getui push SDK's message class that g hands on to its owner.
package com.igexin.b.a.b.a.a;

public class k {
}
