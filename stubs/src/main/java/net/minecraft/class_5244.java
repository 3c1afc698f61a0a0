package net.minecraft;

/** Stand-in for the game's common screen texts. */
public class class_5244 {
    /** "ON". */
    public static class_2561 field_24332 = class_2561.method_43471("options.on");
    /** "OFF". */
    public static class_2561 field_24333 = class_2561.method_43471("options.off");

    protected class_5244() { }

    /** ON or OFF. */
    public static class_2561 method_36134(boolean on) {
        return on ? field_24332 : field_24333;
    }

    /** "label: value". */
    public static class_2561 method_32700(class_2561 a, class_2561 b) {
        return class_2561.method_43469("options.generic_value", a, b);
    }
}
