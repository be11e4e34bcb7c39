// Stand-in for Minecraft's Screen (class_437); the stand-in client never opens one.
package net.minecraft;

public class class_437 {
}
