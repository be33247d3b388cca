// Stands in for the AMap search SDK's PoiSearch (keyword POI search on the AMap server, which can't
// be reached here). It answers from the stand-in's table of places (PlaceTable): the places whose
// name or address holds the keyword, in table order, one page (page numbers from 0) of the query's
// page size. The answer comes later on the main looper with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> matches = new ArrayList<>();
                String keyword = query.keyword == null ? "" : query.keyword;
                for (PlaceTable.Place place : PlaceTable.PLACES) {
                    if (place.name.contains(keyword) || place.address.contains(keyword)) {
                        matches.add(place.toPoiItem());
                    }
                }
                int from = Math.min(query.pageNum * query.pageSize, matches.size());
                int to = Math.min(from + query.pageSize, matches.size());
                PoiResult result = new PoiResult(new ArrayList<>(matches.subList(from, to)));
                if (listener != null) {
                    listener.onPoiSearched(result, 0);
                }
            }
        });
    }

    public static class Query {
        private final String keyword;
        private int pageSize = 20;
        private int pageNum = 0;

        /**
         * The stand-in's table covers one district, so the city is not needed to narrow it.
         */
        public Query(String keyword, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
