// Stand-in server (stubs/), not a real Minecraft server: a player's 41 slots or a chest menu with its title.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Slots sit in a plain array, and one object plays both a player's inventory and an open menu's
 * view.
 */
public class StandInInventory implements PlayerInventory, InventoryView {
    private final ItemStack[] slots;
    private final String title;

    StandInInventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    ItemStack getItem(int index) {
        return index >= 0 && index < slots.length ? slots[index] : null;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        }
        clear();
        System.arraycopy(items, 0, slots, 0, items.length);
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** Into the first empty slot of the hotbar and main inventory (0 to 35); false when full. */
    boolean add(ItemStack item) {
        // It never stacks onto a like item, unlike vanilla /give.
        for (int i = 0; i < Math.min(36, slots.length); i++) {
            if (slots[i] == null) {
                slots[i] = item;
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                items.add(i + ": " + slots[i]);
            }
        }
        return items.toString();
    }
}
