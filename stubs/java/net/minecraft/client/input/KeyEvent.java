// Stand-in for a key press; input() is the SDL scancode.
package net.minecraft.client.input;

public record KeyEvent(int input) {}
