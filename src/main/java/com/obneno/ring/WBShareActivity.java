/*
 * An AppCompatActivity that adds no behaviour of its own to the base class.
 */
package com.obneno.ring;

import androidx.appcompat.app.AppCompatActivity;

public class WBShareActivity extends AppCompatActivity  {
}
