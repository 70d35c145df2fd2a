package unnamed;

/**
 * Stand-in for the ad library's listener (obfuscated name the app calls): a() loaded, a(int) failed
 * with an error code, b() opened, c() closed, d() left the app, e() clicked, f() impression. Each
 * does nothing unless the app overrides it.
 */
public abstract class afu {
    public void a() {}

    public void a(int errorCode) {}

    public void b() {}

    public void c() {}

    public void d() {}

    public void e() {}

    public void f() {}
}
