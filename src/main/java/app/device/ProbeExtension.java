package app.device;

/** Extension data a probe head may carry; no shipped head has one. */
public class ProbeExtension {
}
