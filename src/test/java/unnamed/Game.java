package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;

/**
 * Test harness: starts the real com.GameMIDlet in MicroEmulator (headless, in-memory record
 * store, MicroEmulator's own MIDlet class loader, which serves the game's resources) and drives
 * it from outside. The game's classes live in that loader, so they are reached by reflection.
 */
public final class Game {
    /** Key codes of MicroEmulator's default device. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private final ClassLoader loader;

    private Game(ClassLoader loader) {
        this.loader = loader;
    }

    /** Boots com.GameMIDlet and waits until its canvas is shown. */
    public static Game start() throws Exception {
        Object before = MIDletBridge.getCurrentMIDlet();
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "com.GameMIDlet"});
        long end = System.currentTimeMillis() + 20000;
        Object midlet;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || midlet == before) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
            Thread.sleep(50);
        }
        Game game = new Game(midlet.getClass().getClassLoader());
        game.waitFor("canvas", new Condition() {
            public boolean holds(Game g) throws Exception { return g.get("com.GameMIDlet", "CurGameScreen") != null; }
        }, 20000);
        return game;
    }

    public interface Condition {
        boolean holds(Game game) throws Exception;
    }

    public Class type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    private Field field(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A static field of a game class. */
    public Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    public void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    public int getInt(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    /** Calls a static method of a game class with int, boolean or String arguments. */
    public Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : type(cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    /** Name of the class of a static field's value, or null. */
    public String typeOf(String cls, String name) throws Exception {
        Object o = get(cls, name);
        return o == null ? null : o.getClass().getName();
    }

    /** A field reached from a game class's static field through instance fields: "Screen.currentScene.player.posX". */
    public Object at(String path) throws Exception {
        int dot = path.indexOf('.', path.indexOf('.') + 1);
        Object root = get("unnamed." + path.substring(0, path.indexOf('.')), path.substring(path.indexOf('.') + 1, dot < 0 ? path.length() : dot));
        return dot < 0 ? root : of(root, path.substring(dot + 1));
    }

    /** A field of a game object, through instance fields (any access, inherited too): "player.posX". */
    public static Object of(Object o, String path) throws Exception {
        for (String name : path.split("\\.")) o = member(o.getClass(), name).get(o);
        return o;
    }

    public static void setOf(Object o, String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) o = of(o, path.substring(0, dot));
        member(o.getClass(), path.substring(dot + 1)).set(o, value);
    }

    private static Field member(Class c, String name) throws NoSuchFieldException {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** Calls a method (any access, inherited too) of a game object. */
    public static Object invoke(Object target, String name, Object... args) throws Exception {
        for (Class k = target.getClass(); k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Presses and releases a key on the game canvas, a few frames apart. */
    public void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(150);
        key("keyReleased", keyCode);
        Thread.sleep(150);
    }

    public void key(String event, int keyCode) throws Exception {
        Object canvas = get("com.GameMIDlet", "CurGameScreen");
        Method m = javax.microedition.lcdui.Canvas.class.getDeclaredMethod(event, int.class);
        m.setAccessible(true);
        m.invoke(canvas, keyCode);
    }

    public void waitFor(String what, Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds(this)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits until the static field holds a value of the given class (simple name). */
    public void waitForType(final String cls, final String name, final String simpleName, long millis) throws Exception {
        waitFor(cls + "." + name + " is " + simpleName, new Condition() {
            public boolean holds(Game g) throws Exception {
                Object o = g.get(cls, name);
                return o != null && o.getClass().getName().equals("unnamed." + simpleName);
            }
        }, millis);
    }

    /** Ends the game loop and waits until the MIDlet is destroyed (its last save is done). */
    public void stop() throws Exception {
        Object midlet = get("com.GameMIDlet", "CurGameMIDlet");
        set("com.GameMIDlet", "Exit", Boolean.TRUE);
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet) != null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet was not destroyed");
            Thread.sleep(50);
        }
    }
}
