package app.device;

/** Display layout a probe head may ask for; the default layout is used when a head gives none. */
public class ProbeLayout {
}
