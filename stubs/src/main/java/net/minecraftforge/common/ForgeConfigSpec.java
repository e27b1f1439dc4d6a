// Stand-in for Forge 47's ForgeConfigSpec (Forge is not served here): typed settings read from a TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Reads the file, writing it with defaults and comments where a value is missing or out of range. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        boolean changed = !Files.exists(file);
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            for (ConfigValue<?> value : values) changed |= value.load(config);
            if (changed) config.save();
        }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        /** The stored value when it is of the right type and range, else null. */
        abstract T accept(Object raw);

        private boolean load(CommentedFileConfig config) {
            T stored = accept(config.get(path));
            boolean changed = stored == null || !comment.equals(config.getComment(path));
            if (stored == null) {
                if (config.contains(path))
                    System.err.println("[Forge] Incorrect key " + String.join(".", path) + " was corrected from " + config.get(path) + " to " + defaultValue);
                config.set(path, defaultValue);
            }
            config.setComment(path, comment);
            value = stored == null ? defaultValue : stored;
            return changed;
        }

        /**
         * Before load this returns the default, unlike Forge, which throws IllegalStateException
         * while the config is not loaded.
         */
        public T get() { return value; }

        /**
         * Only the value in memory changes and nothing is saved, whereas Forge writes it into the
         * loaded config.
         */
        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) { super(path, defaultValue, comment); }

        @Override
        Boolean accept(Object raw) { return raw instanceof Boolean value ? value : null; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double accept(Object raw) {
            return raw instanceof Number value && value.doubleValue() >= min && value.doubleValue() <= max ? value.doubleValue() : null;
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            // With no pushed name this throws IndexOutOfBoundsException, where Forge throws
            // IllegalArgumentException.
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max, comment + "\nRange: " + min + " ~ " + max));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values)); }
    }
}
