/*
 * Loads the product list from the raw JSON resource tkmproductslist with Gson, and gives each
 * product a description URL built from its asset identifier. It then stores, through
 * TMkProductRepository, the production products whose type is "audio" or "epub". doWork returns
 * success after the copy, and an exception from parsing or storing propagates out of doWork.
 */
package com.garlevex.spanishbible.workmanagertask;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.persistence.repository.TMkProductRepository;
import com.garlevex.spanishbible.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class WorkManagerTMKProduc extends WorkManagerBase {

    private TMkProductRepository mkProductRepository;

    public WorkManagerTMKProduc(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        createRepositories(context);
    }

    private void createRepositories(@NonNull Context context) {
        mkProductRepository = new TMkProductRepository(context);
    }

    @Override
    public Result doWork() {

        fetchDataProcess();

        return Result.success();
    }

    private void fetchDataProcess() {
        Gson gson = new Gson();

        TMKProduct[] prods = gson.fromJson(Utils.readJsonFile(getAC().getResources().openRawResource(R.raw.tkmproductslist)), TMKProduct[].class);
        ArrayList<TMKProduct> list = new ArrayList<>(Arrays.asList(prods));

        addAmazonURL(list);
        copy(list);
    }

    private void copy(ArrayList<TMKProduct> list) {
        for (TMKProduct tmkProduct : list) {
            if (tmkProduct.isProduction()) {
                // The match reads getProductIdentifierFixed while the change goes through
                // setProductIdentifier. For example, a fixed id of "audiobookiap" in any letter
                // case is stored with the identifier "audio_book_iap".
                if (tmkProduct.getProductIdentifierFixed().equalsIgnoreCase("AudioBookIAP")) {
                    tmkProduct.setProductIdentifier("audio_book_iap");
                }
                if (tmkProduct.getProductIdentifierFixed().equalsIgnoreCase("david")) {
                    tmkProduct.setProductIdentifier("book_david");
                }

                // The literal is the receiver, so a null type simply fails the match; items of
                // other types, and items that are not in production, are not stored.
                if ("audio".equalsIgnoreCase(tmkProduct.getType()) || "epub".equalsIgnoreCase(tmkProduct.getType())) {
                    mkProductRepository.storeTMkProduct(tmkProduct);
                }
            }
        }
    }

    private void addAmazonURL(ArrayList<TMKProduct> list) {
        // A null or empty list returns early and adds no URLs.
        if (list == null || list.isEmpty()) return;

        String swncdnPrefix = getAC().getResources().getString(R.string.swncdn_assets);
        for (TMKProduct item : list) {
            // The URL is the resource prefix, then the asset identifier, then ".html"; prefix P
            // and asset "x1" give "Px1.html". fetchDataProcess calls this before copy, so the
            // stored products carry the URL.
            item.setAmazonDescriptionURL(new StringBuilder(swncdnPrefix).append(item.getAssetIdentifier()).append(".html").toString());
        }
    }
}
