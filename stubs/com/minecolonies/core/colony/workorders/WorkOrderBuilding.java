// Stand-in for MineColonies' server-side work order (host): the build steps done and in all.
package com.minecolonies.core.colony.workorders;

public class WorkOrderBuilding {
    private final int id;
    private final int amountOfSteps;
    private int amountOfStepsCompleted;

    public WorkOrderBuilding(int id, int amountOfSteps) {
        this.id = id;
        this.amountOfSteps = amountOfSteps;
    }

    public int getID() { return id; }
    public int getAmountOfSteps() { return amountOfSteps; }
    public int getAmountOfStepsCompleted() { return amountOfStepsCompleted; }
    public void setAmountOfStepsCompleted(int done) { this.amountOfStepsCompleted = done; }
}
