// Stand-in for Fabric (io.fabric.sdk.android.Fabric), not served on Maven Central: keeps the kits it
// was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    public static final List<Kit> kits = new ArrayList<>();

    public static void with(Context context, Kit... newKits) {
        kits.addAll(Arrays.asList(newKits));
    }
}
