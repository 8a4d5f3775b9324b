/*
 * Caches the label list fetched from the server: getLabel runs the SELECT_FROM_MY_LABEL query
 * through DataClass only while no successful fetch is recorded, then returns the static list
 * itself, so callers share one list that later fetches and clearLabList change in place.
 */
package com.galveno.meetyou.tools;

import android.util.Log;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.DBOclass.DataSet;
import com.galveno.meetyou.entity.LabelEntity;

import java.util.ArrayList;
import java.util.List;

public class LabManage {
    private static final String TAG = ActManage.class.getSimpleName();
    private static List<LabelEntity> defaultaLabEntities =
            new ArrayList<LabelEntity>();
    private boolean labExist = false;
    public static LabManage labManage;

    /**
     * The first call creates the shared instance; later calls return the same one.
     */
    public static LabManage getManage() {
        if (labManage == null) {
            labManage = new LabManage();
        }
        return labManage;
    }

    public List<LabelEntity> getLabel() {
        if (!labExist) {
            getLabelFromNet();
        }
        return defaultaLabEntities;
    }
    public void clearLabList() {
        defaultaLabEntities.clear();
        labExist = false;
    }

    /**
     * 功能：从服务器中获取标签
     */
    private void getLabelFromNet() {
        Log.i(TAG, "网络获取类型");
        try {
            // 获取标签rs
            DataClass dataClass = new DataClass();
            // Only slot 0, the command code, is filled; slot 1 stays null.
            Object[] os = new Object[2];
            os[0] = CmdConstant.SELECT_FROM_MY_LABEL;
            DataSet dSet = dataClass.GetSelectResult(os);
            ArrayList<LabelEntity> aList = new ArrayList<LabelEntity>();
            // 标签集合添加
            while (dSet.next()) {
                LabelEntity labelEntity = new LabelEntity();
                labelEntity.setId(dSet.getInt("label_id"));
                labelEntity.setName(dSet.getString("label_name"));
                aList.add(labelEntity);
            }
            // The old labels are cleared only after every row is read, so a fetch that throws
            // leaves the previous list and labExist unchanged, and the next getLabel tries again.
            defaultaLabEntities.clear();
            // 添加到原始数据中去
            defaultaLabEntities.addAll(aList);
            labExist = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
