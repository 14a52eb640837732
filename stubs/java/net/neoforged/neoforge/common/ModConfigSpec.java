// Stand-in for NeoForge: a TOML config's keys, defaults and validators, read and written with
// night-config. A missing file is written with the defaults; a missing or invalid value takes its
// default, and list elements that fail their validator are dropped.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path path;
    private String savedText;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public synchronized void load(Path path) {
        this.path = path;
        if (!Files.exists(path)) {
            values.forEach(value -> value.load(null));
            save();
            return;
        }
        try (CommentedFileConfig file = open()) {
            file.load();
            // A value that fails its validator takes its default only in memory here, unlike
            // NeoForge, which also corrects the file and saves it again.
            values.forEach(value -> value.load(file.get(value.path)));
            savedText = Files.readString(path);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public synchronized void save() {
        try {
            Files.createDirectories(path.getParent());
            try (CommentedFileConfig file = open()) {
                for (ConfigValue<?> value : values) {
                    file.set(value.path, value.get());
                    file.setComment(value.path, " " + value.comment);
                }
                file.save();
            }
            savedText = Files.readString(path);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private CommentedFileConfig open() {
        return CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
    }

    /**
     * What NeoForge's file watcher notices: the file is no longer what was last read or written.
     */
    public synchronized boolean changedOnDisk() throws IOException {
        return path != null && Files.exists(path) && !Files.readString(path).equals(savedText);
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path, comment, defaultValue, raw -> validator.test(raw) ? raw : null));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                     Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, comment, defaultValue,
                    raw -> raw instanceof List<?> list ? list.stream().filter(elementValidator).toList() : null));
        }

        private <T> ConfigValue<T> add(ConfigValue<T> value) {
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static final class ConfigValue<T> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        private final Function<Object, Object> corrector;
        private volatile T value;

        private ConfigValue(String path, String comment, T defaultValue, Function<Object, Object> corrector) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.corrector = corrector;
            this.value = defaultValue;
        }

        /**
         * Before load this returns the default, unlike NeoForge, which throws
         * IllegalStateException.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        private void load(Object raw) {
            Object corrected = raw == null ? null : corrector.apply(raw);
            this.value = corrected == null ? defaultValue : (T) corrected;
        }
    }
}
