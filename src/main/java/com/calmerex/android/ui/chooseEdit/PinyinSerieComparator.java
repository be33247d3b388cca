/*
 * Orders CarInfoData items by the first letter of the pinyin of their series, upper-cased. Series
 * whose pinyin is blank or only spaces sort before all others, and two blank ones compare as 0.
 * Series sharing a first letter also compare as 0, so their order within that letter is left to
 * the sorting routine.
 */
package com.calmerex.android.ui.chooseEdit;

import com.calmerex.android.data.module.CarInfoData;
import com.calmerex.android.utils.PinyingUtils;

import java.util.Comparator;

/**
 * 按照拼音首字母排序
 */

public class PinyinSerieComparator implements Comparator<CarInfoData> {

    @Override
    public int compare(CarInfoData o1, CarInfoData o2) {
        //获取车系拼音
        String s1 = PinyingUtils.getPingYin(o1.getSerie());
        String s2 = PinyingUtils.getPingYin(o2.getSerie());

        // Example: a blank pinyin against "b..." returns -1, so the blank item comes first.
        if(isEmpty(s1) && isEmpty(s2)){
            return 0;
        }else if(isEmpty(s1)){
            return -1;
        }else if(isEmpty(s2)){
            return 1;
        }else{
            String str1="";
            String str2="";
            try {
                // Only the first character is compared: pinyin starting with "b" and with "B" both
                // reduce to "B" and return 0.
                str1 = PinyingUtils.getPingYin(o1.getSerie()).toUpperCase().substring(0, 1);
                str2 = PinyingUtils.getPingYin(o2.getSerie()).toUpperCase().substring(0, 1);
            }catch (Exception e){
                System.out.println("某个str为\" \" 空");
            }
            return str1.compareTo(str2);
        }
    }

    private boolean isEmpty(String str){
        String s = "";
        // Trimming makes a string of spaces count as empty too.
        if(s.equals(str.trim())){
            return true;
        }else{
            return false;
        }
    }
}
