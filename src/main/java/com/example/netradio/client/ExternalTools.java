package com.example.netradio.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;

/**
 * Поиск внешних исполняемых программ.
 * Сначала ищется в папке netradio внутри каталога игры. Если там файла нет,
 * используется системный PATH. На Windows расширение «.exe» добавляется автоматически.
 */
public final class ExternalTools {
    /**
     * If the os.name property is missing, the system is treated as non-Windows.
     */
    private static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");

    private ExternalTools() {}

    /** Папка для ручной установки программ: <каталог игры>/netradio/. */
    public static Path toolsDir() {
        return FMLPaths.GAMEDIR.get().resolve("netradio");
    }

    /**
     * Ищем исполняемый файл по имени. Порядок:
     * 1. <каталог игры>/netradio/<name>[.exe]
     * 2. Каждая папка из переменной PATH.
     * Возвращает первый найденный Path либо null.
     */
    @Nullable
    public static Path find(String name) {
        // The same suffixed name is used for both the local folder and the PATH lookup.
        String exe = WINDOWS ? name + ".exe" : name;

        // The copy in the game folder wins over PATH, so a tool placed there overrides a system
        // install.
        Path local = toolsDir().resolve(exe);
        if (Files.isRegularFile(local)) {
            return local;
        }

        String envPath = System.getenv("PATH");
        // Without PATH, only the local folder is checked.
        if (envPath == null) return null;
        for (String dirStr : envPath.split(File.pathSeparator)) {
            try {
                // dirStr может содержать кавычки в Windows — убираем их.
                Path candidate = Path.of(dirStr.trim().replace("\"", "")).resolve(exe);
                if (Files.isRegularFile(candidate)) {
                    return candidate;
                }
            } catch (InvalidPathException ignored) {
                // Пропускаем битый элемент PATH.
            }
        }
        return null;
    }
}
