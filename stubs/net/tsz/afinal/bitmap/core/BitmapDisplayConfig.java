// Stand-in for afinal's BitmapDisplayConfig, which is not served on Maven Central: a small working
// replacement. The app passes it to FinalBitmap.display but sets none of its images (loading,
// failed), so it has no members: a view keeps what it shows until its picture has loaded.
package net.tsz.afinal.bitmap.core;

public class BitmapDisplayConfig {
}
