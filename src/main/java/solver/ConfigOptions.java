package solver;

public class ConfigOptions {
}
