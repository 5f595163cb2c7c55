// Stand-in for Fabric Loader's start-up weaving: a Java agent that weaves the mixin configs named
// in fabric.mod.json with sponge-mixin, as the real loader does at class load.
package net.fabricmc.loader.impl;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    static volatile IMixinTransformer transformer;
    private static Method defineClass;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        for (String config : FabricLoader.getInstance().getMixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // Mixin turns a mixin's own nested classes into new classes of the target, which the loader
        // defines on demand as Knot does; java.lang is opened here to define them.
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
        defineClass.setAccessible(true);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || transformer == null || !weavable(className)) {
                    return null;
                }
                String name = className.replace('/', '.');
                byte[] woven = transformer.transformClassBytes(name, name, bytes);
                defineGeneratedClasses(loader, woven);
                return woven;
            }
        });
    }

    /** Defines each class the woven bytes name that exists nowhere but in Mixin's generator. */
    private static void defineGeneratedClasses(ClassLoader loader, byte[] woven) {
        Set<String> referenced = new HashSet<>();
        new ClassReader(woven).accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9) { }, new Remapper() {
            @Override
            public String map(String internalName) {
                referenced.add(internalName);
                return internalName;
            }
        }), 0);
        for (String internalName : referenced) {
            // Generated classes are defined eagerly here, as soon as woven bytes refer to them,
            // whereas Knot generates such a class when it is first loaded.
            if (!weavable(internalName) || loader.getResource(internalName + ".class") != null) {
                continue;
            }
            String name = internalName.replace('/', '.');
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (generated != null) {
                try {
                    defineClass.invoke(loader, name, generated, 0, generated.length);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not define " + name, e);
                }
            }
        }
    }

    private static boolean weavable(String className) {
        for (String prefix : new String[] {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/objectweb/asm/",
                "org/spongepowered/", "com/llamalad7/mixinextras/", "net/fabricmc/loader/", "com/google/",
                "org/apache/", "org/slf4j/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "it/unimi/"}) {
            if (className.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
