// Stand-in for Minecraft 1.20.1 net.minecraft.core.Direction (host): the six block faces with their axes and steps.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(-1, Axis.Y, AxisDirection.NEGATIVE, 0, -1, 0),
    UP(-1, Axis.Y, AxisDirection.POSITIVE, 0, 1, 0),
    NORTH(2, Axis.Z, AxisDirection.NEGATIVE, 0, 0, -1),
    SOUTH(0, Axis.Z, AxisDirection.POSITIVE, 0, 0, 1),
    WEST(1, Axis.X, AxisDirection.NEGATIVE, -1, 0, 0),
    EAST(3, Axis.X, AxisDirection.POSITIVE, 1, 0, 0);

    private final int data2d;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final int stepX, stepY, stepZ;

    Direction(int data2d, Axis axis, AxisDirection axisDirection, int stepX, int stepY, int stepZ) {
        this.data2d = data2d;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public static Direction m_122376_(int index) {
        return values()[Math.abs(index % 6)];
    }

    public static Direction m_122390_(AxisDirection axisDirection, Axis axis) {
        for (Direction d : values()) {
            if (d.axis == axis && d.axisDirection == axisDirection) return d;
        }
        throw new IllegalArgumentException("No such direction: " + axisDirection + " " + axis);
    }

    public int m_122411_() {
        return ordinal();
    }

    public int m_122416_() {
        return data2d;
    }

    public Direction m_122424_() {
        return values()[ordinal() ^ 1];
    }

    public Axis m_122434_() {
        return axis;
    }

    public int m_122429_() {
        return stepX;
    }

    public int m_122430_() {
        return stepY;
    }

    public int m_122431_() {
        return stepZ;
    }

    public float m_122435_() {
        return (data2d & 3) * 90F;
    }

    /**
     * The name is lowercased only here; toString is not overridden, so it gives the upper-case
     * constant ("NORTH"), while the game's Direction.toString gives the lowercase name ("north").
     */
    @Override
    public String m_7912_() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public enum Axis {
        X, Y, Z;

        public String m_122477_() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
