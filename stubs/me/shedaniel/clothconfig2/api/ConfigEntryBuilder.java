// Stand-in for Cloth Config's ConfigEntryBuilder and its field builders.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    public FieldBuilder<Boolean> startBooleanToggle(Component name, boolean value) {
        return new FieldBuilder<>(name, value);
    }

    public FieldBuilder<String> startStrField(Component name, String value) {
        return new FieldBuilder<>(name, value);
    }

    public FieldBuilder<Integer> startIntField(Component name, int value) {
        return new FieldBuilder<>(name, value);
    }

    public FieldBuilder<Void> startTextDescription(Component text) {
        return new FieldBuilder<>(text, null);
    }

    /**
     * The type argument is ignored here; Cloth Config uses it to list the enum's constants that
     * the selector cycles through.
     */
    public <T extends Enum<?>> FieldBuilder<T> startEnumSelector(Component name, Class<T> type, T value) {
        return new FieldBuilder<>(name, value);
    }

    public static class FieldBuilder<T> {
        private final Component name;
        private final T value;
        private Component[] tooltip = new Component[0];
        private T defaultValue;
        private Consumer<T> saveConsumer;

        FieldBuilder(Component name, T value) {
            this.name = name;
            this.value = value;
        }

        public FieldBuilder<T> setTooltip(Component... tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public FieldBuilder<T> setDefaultValue(T defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
            this.saveConsumer = saveConsumer;
            return this;
        }

        public AbstractConfigListEntry<T> build() {
            return new AbstractConfigListEntry<>(name, value, tooltip, defaultValue, saveConsumer);
        }
    }
}
