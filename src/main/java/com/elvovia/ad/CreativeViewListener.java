package com.elvovia.ad;

// What a creative view reports to; every user casts it to AdController.
public interface CreativeViewListener {
}
