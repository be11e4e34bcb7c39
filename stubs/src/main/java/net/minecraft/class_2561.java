// Stand-in for Minecraft's Text (class_2561): a literal chat line; the stand-in console shows no colour.
package net.minecraft;

public class class_2561 {
    private final String text;

    private class_2561(final String text) {
        this.text = text;
    }

    public static class_2561 method_43470(final String text) {
        return new class_2561(text);
    }

    public class_2561 method_27692(final class_124 formatting) {
        return this;
    }

    public String getString() {
        return this.text;
    }
}
