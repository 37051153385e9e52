// Stand-in for a mouse button event; button 1 is left, 3 is right.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
