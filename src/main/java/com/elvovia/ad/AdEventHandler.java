package com.elvovia.ad;

// Marks the handler of one ad's events; AdController is the only one.
public interface AdEventHandler {
}
