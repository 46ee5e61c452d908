/*
 * Receives transfer progress as a fraction and a final success flag.
 */
package com.obneno.ring.UpdateImage;

public abstract class UpdateCallback {
    public abstract void percent(float p);
    public abstract void updateEnd(boolean isSuccess);

}
