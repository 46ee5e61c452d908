/*
 * Receives the clicked row's position from CustomAdapter, boxed as an Object.
 */
package com.obneno.ring.UpdateImage;

public abstract class AdapterCallback {
    abstract void selectedItem(Object object);
}
