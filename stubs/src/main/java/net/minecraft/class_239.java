// Stand-in for Minecraft's HitResult (class_239): a plain instance is a miss.
package net.minecraft;

public class class_239 {
}
