// Stand-in for Cloth Config's screen: keeps the categories; Save runs every entry's save consumer
// in order, then the saving runnable, and returns to the parent screen.
package me.shedaniel.clothconfig2.gui;

import java.util.Collection;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Screen parent, Component title, Collection<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = List.copyOf(categories);
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    /** The entry labelled {@code fieldName} in the category named {@code category}. */
    public AbstractConfigListEntry<?> getEntry(String category, String fieldName) {
        for (ConfigCategory c : categories) {
            if (c.getCategoryKey().getString().equals(category)) {
                for (AbstractConfigListEntry<?> entry : c.getEntries()) {
                    if (entry.getFieldName().getString().equals(fieldName)) {
                        return entry;
                    }
                }
            }
        }
        throw new IllegalArgumentException("No entry " + category + " > " + fieldName);
    }

    public void saveAll() {
        for (ConfigCategory category : categories) {
            category.getEntries().forEach(AbstractConfigListEntry::save);
        }
        savingRunnable.run();
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
