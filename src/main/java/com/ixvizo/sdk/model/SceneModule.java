/*
 * A plain data tree for cloud scene templates, nested as plan, room, scene, label and label
 * parameters, with no logic of its own. Each level has a code, a name and a list of the next
 * level. A label ends the chain with a single parameter object holding brightness and colour
 * temperature. Fields that are never set stay null, so a caller walking modulePlans down to each
 * label's data must check every list and object before using it.
 */
package com.ixvizo.sdk.model;

import java.util.List;

/**
 * 云端场景模板：方案 → 房间 → 场景 → 标签 → 标签参数（fastjson 读写，按 getter/setter 命名）
 */
public class SceneModule {

    /**
     * The top of the tree; it is null until set, so check it before iterating.
     */
    private List<ModulePlan> modulePlans;

    public List<ModulePlan> getModulePlans() {
        return modulePlans;
    }

    public void setModulePlans(List<ModulePlan> modulePlans) {
        this.modulePlans = modulePlans;
    }

    /**
     * 方案
     */
    public static class ModulePlan {
        private String code;
        private String name;
        /**
         * Kept in the order given; this class does not sort, copy or deduplicate the list.
         */
        private List<ModuleRoom> rooms;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ModuleRoom> getRooms() {
            return rooms;
        }

        public void setRooms(List<ModuleRoom> rooms) {
            this.rooms = rooms;
        }
    }

    /**
     * 方案中的房间
     */
    public static class ModuleRoom {
        private String code;
        private String name;
        private List<ModuleScene> scenes;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ModuleScene> getScenes() {
            return scenes;
        }

        public void setScenes(List<ModuleScene> scenes) {
            this.scenes = scenes;
        }
    }

    /**
     * 房间中的场景
     */
    public static class ModuleScene {
        private String code;
        private String name;
        /**
         * The property name comes from getLables and setLables, so the serialized key is spelled
         * the same way. Renaming either accessor changes which key is read or written.
         */
        private List<ModuleLabel> lables;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ModuleLabel> getLables() {
            return lables;
        }

        public void setLables(List<ModuleLabel> lables) {
            this.lables = lables;
        }
    }

    /**
     * 场景中的标签：code 与设备的 labelCode 对应
     */
    public static class ModuleLabel {
        private String code;
        private String name;
        /**
         * Holds a single parameter object per label, not a list, and is null when not set.
         */
        private ModuleLableParam data;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ModuleLableParam getData() {
            return data;
        }

        public void setData(ModuleLableParam data) {
            this.data = data;
        }
    }

    /**
     * 标签参数：亮度百分比和色温
     */
    public static class ModuleLableParam {
        /**
         * Primitive ints default to 0, so missing brightness or colour temperature reads as 0
         * rather than as absent. No range check is done here.
         */
        private int bright;
        private int colorTemp;

        public int getBright() {
            return bright;
        }

        public void setBright(int bright) {
            this.bright = bright;
        }

        public int getColorTemp() {
            return colorTemp;
        }

        public void setColorTemp(int colorTemp) {
            this.colorTemp = colorTemp;
        }
    }
}
