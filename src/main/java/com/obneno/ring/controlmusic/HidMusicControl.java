/*
 * Declares an empty class with no fields or methods.
 */
package com.obneno.ring.controlmusic;

public class HidMusicControl {
}
