// Stand-in for androidx.camera.core.CameraX of the early CameraX releases (the served CameraX no longer has this API): the lens facing.
package androidx.camera.core;

public final class CameraX {
    public enum LensFacing {
        FRONT,
        BACK
    }
}
