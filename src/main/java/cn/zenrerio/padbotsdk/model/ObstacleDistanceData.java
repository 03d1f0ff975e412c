/*
 * Mutable holder of five integer distance readings, numbered first to fifth, each with a plain
 * getter and setter. Readings that are never set stay 0.
 * RobotListener.onReceivedRobotObstacleDistanceData delivers this type.
 */
package cn.zenrerio.padbotsdk.model;

/**
 * 机器人测距数据
 */
public class ObstacleDistanceData {
    /**
     * The code gives no unit or sensor position to the five values and checks no range; each is
     * kept exactly as set.
     */
    private int firstDistance;
    private int secondDistance;
    private int thirdDistance;
    private int fourthDistance;
    private int fifthDistance;

    public int getFirstDistance() {
        return firstDistance;
    }

    public void setFirstDistance(int firstDistance) {
        this.firstDistance = firstDistance;
    }

    public int getSecondDistance() {
        return secondDistance;
    }

    public void setSecondDistance(int secondDistance) {
        this.secondDistance = secondDistance;
    }

    public int getThirdDistance() {
        return thirdDistance;
    }

    public void setThirdDistance(int thirdDistance) {
        this.thirdDistance = thirdDistance;
    }

    public int getFourthDistance() {
        return fourthDistance;
    }

    public void setFourthDistance(int fourthDistance) {
        this.fourthDistance = fourthDistance;
    }

    public int getFifthDistance() {
        return fifthDistance;
    }

    public void setFifthDistance(int fifthDistance) {
        this.fifthDistance = fifthDistance;
    }
}
