// Stand-in for the server API (Paper/Bukkit), not the real server: a velocity; only its vertical part is used.
package org.bukkit.util;

public class Vector {
    private double y;

    public double getY() { return y; }

    public Vector setY(double y) { this.y = y; return this; }
}
