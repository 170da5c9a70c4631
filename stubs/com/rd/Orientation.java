// Stand-in for com.rd.Orientation of the page indicator library (pageindicatorview), which no
// registry serves: only what the app calls.
package com.rd;

public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
