package solver;

public class Planner {
}
