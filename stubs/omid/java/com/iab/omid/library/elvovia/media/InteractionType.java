// Stand-in for the OMID measurement SDK's interaction types: only what OmidReflection looks up.
package com.iab.omid.library.elvovia.media;

public enum InteractionType {
    CLICK
}
