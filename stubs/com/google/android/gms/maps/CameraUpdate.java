// Stand-in for the maps SDK (not served here): a camera move, which the stand-in map ignores.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
