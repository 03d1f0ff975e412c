/*
 * Mutable pair of integer wheel rotation speeds, one per wheel, with plain getters and setters.
 * Both are 0 until set, and nothing here bounds or checks their range.
 */
package cn.zenrerio.padbotsdk.model;

/**
 * 机器人移动速度数据
 */
public class WheelSpeedData {
    /**
     * 左轮旋转速度
     */
    private int leftWheelRotateSpeed;

    /**
     * 右轮旋转速度
     */
    private int rightWheelRotateSpeed;

    public int getLeftWheelRotateSpeed() {
        return leftWheelRotateSpeed;
    }

    public void setLeftWheelRotateSpeed(int leftWheelRotateSpeed) {
        this.leftWheelRotateSpeed = leftWheelRotateSpeed;
    }

    public int getRightWheelRotateSpeed() {
        return rightWheelRotateSpeed;
    }

    public void setRightWheelRotateSpeed(int rightWheelRotateSpeed) {
        this.rightWheelRotateSpeed = rightWheelRotateSpeed;
    }
}
