package com.misatia.bodytemperatureinterval;

// SeekBar item class
public class SeekbarItem {
    // Percent the item occupies of the SeekBar
    public float percent;
    // Color resource of the item
    public int colorRes;
}
