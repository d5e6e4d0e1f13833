// Stand-in for play-services-drive's DriveContents (not served): a type only, as the app only
// declares an unused field of it.
package com.google.android.gms.drive;

public interface DriveContents {
}
