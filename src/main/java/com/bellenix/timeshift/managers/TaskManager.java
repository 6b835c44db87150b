/*
 * Reads the task definitions for each era from tasks.yml in the data folder, first copying the
 * bundled file there if it is missing, and keeps them in memory keyed by Era. Every era gets a
 * list, which is empty when its key is absent or is not a list. getTasksForEra returns either all
 * of an era's tasks or a random subset of the requested size, and TaskData holds one task whose
 * fields are fixed at construction.
 */
package com.bellenix.timeshift.managers;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.models.Era;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class TaskManager {
    private final TimeShift plugin;
    /**
     * Filled once in the constructor, with an entry for every Era value.
     */
    private final Map<Era, List<TaskData>> eraTasks;

    public TaskManager(TimeShift plugin) {
        this.plugin = plugin;
        this.eraTasks = new HashMap<>();
        loadTasks();
    }

    private void loadTasks() {
        File tasksFile = new File(plugin.getDataFolder(), "tasks.yml");
        if (!tasksFile.exists()) {
            plugin.getLogger().info("tasks.yml bulunamadı, varsayılan dosya oluşturuluyor...");
            plugin.saveResource("tasks.yml", false);
        }
        else {
            plugin.getLogger().info("Mevcut tasks.yml dosyası yükleniyor...");
        }

        // The file is loaded after any default copy, so a fresh install reads the bundled tasks.
        FileConfiguration config = YamlConfiguration.loadConfiguration(tasksFile);

        for (Era era : Era.values()) {
            List<TaskData> tasks = new ArrayList<>();
            String eraKey = era.getConfigKey();

            if (config.isList(eraKey)) {
                List<?> taskList = config.getList(eraKey);
                if (taskList != null) {
                    int index = 0;
                    for (Object obj : taskList) {
                        // Entries that are not maps are skipped and do not advance index, so ids
                        // stay consecutive among the tasks that are kept.
                        if (obj instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> taskMap = (Map<String, Object>) obj;

                            // The id joins the era key and the task's position, so the third kept
                            // task gets the era key followed by -task-2; this id is what progress
                            // lookups use.
                            String id = eraKey + "-task-" + index;
                            // Fields missing from the entry become null.
                            String type = (String) taskMap.get("type");
                            String material = (String) taskMap.get("material");
                            String entity = (String) taskMap.get("entity");
                            // An amount that is missing or not stored as an Integer becomes 0.
                            int amount = taskMap.get("amount") instanceof Integer amountValue ? amountValue : 0;
                            String description = (String) taskMap.get("description");

                            TaskData task = new TaskData(id, type, material, entity, amount, description);
                            tasks.add(task);
                            index++;
                        }
                    }
                }
            }

            eraTasks.put(era, tasks);
            plugin.getLogger().info("Çağ: " + era.getDisplayName() + " - " + tasks.size() + " görev yüklendi");
        }
    }

    public List<TaskData> getTasksForEra(Era era, int count) {
        // An era with no entry yields an empty list rather than null.
        List<TaskData> allTasks = eraTasks.getOrDefault(era, new ArrayList<>());
        // When the era has count tasks or fewer, all of them are returned in file order as a new
        // list; for example, 4 tasks with count 5 gives all 4.
        if (allTasks.size() <= count) {
            return new ArrayList<>(allTasks);
        }

        List<TaskData> shuffled = new ArrayList<>(allTasks);
        Collections.shuffle(shuffled);
        // Only the copy is shuffled, so the stored list keeps its order; 8 tasks with count 5
        // gives 5 distinct random tasks as a view of the copy.
        return shuffled.subList(0, count);
    }

    /**
     * One task from tasks.yml; type selects which of material or entity applies, and amount is the
     * progress needed to count it as done.
     */
    public static class TaskData {
        private final String id;
        private final String type;
        private final String material;
        private final String entity;
        private final int amount;
        private final String description;

        public TaskData(String id, String type, String material, String entity, int amount, String description) {
            this.id = id;
            this.type = type;
            this.material = material;
            this.entity = entity;
            this.amount = amount;
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getMaterial() {
            return material;
        }

        public String getEntity() {
            return entity;
        }

        public int getAmount() {
            return amount;
        }

        public String getDescription() {
            return description;
        }
    }
}
