/*
 * Turns event batches into Google Analytics hits. SimpleEvent and CampaignEvent data are merged
 * into one builder and sent once after the loop. Custom, timing, transaction and item events each
 * go out as their own hit as soon as they are met. Custom events are first renamed through the
 * Analytics table and may be dropped there. Each event is handled inside its own try, so one
 * failing event is logged and the rest of the batch still proceeds.
 */
package com.galravo.backup.Protocol.tracking.events;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.tracking.ActivityEvent;
import com.galravo.backup.Protocol.tracking.Analytics;
import com.galravo.backup.Protocol.tracking.Event2;
import com.galravo.backup.Protocol.tracking.EventBatch;
import com.galravo.backup.Protocol.tracking.Tracker2;
import com.galravo.backup.Protocol.tracking.TrackingConfig;
import com.galravo.backup.utils.BackupUtils;

import java.util.Map;
import java.util.logging.Level;

public class GoogleAnalyticsTracker implements Tracker2 {

    private Tracker tracker = null;

    public GoogleAnalyticsTracker(Context context) {

        // The dispatch period, tracking id and sample rate all come from resources. The tracker is
        // created once per instance.
        GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(context.getResources().getInteger(R.integer.ga_dispatchPeriod));
        tracker = GoogleAnalytics.getInstance(context).newTracker(context.getResources().getString(R.string.ga_trackingId));
        tracker.setSampleRate(BackupUtils.parseInt(context.getResources().getString(R.string.ga_sampleFrequency)));

    }

    @Override
    public void setUserId(String userId) {
        // Not implemented
    }

    public void setDimension(int dimentionId, String value) {
        // Example: dimension 1 becomes the field "&cd1".
        final String fieldName = "&cd" + String.valueOf(dimentionId);
        // A value is stored only if the field is still empty and the new value is non-empty, so
        // the first non-empty value wins. Example: setDimension(1, "a") followed by
        // setDimension(1, "b") keeps "a".
        if (TextUtils.isEmpty(tracker.get(fieldName))
                && !TextUtils.isEmpty(value)) {
            tracker.set(fieldName, value);
        }
    }

    @Override
    public void sendEvents(EventBatch events) {

        // One builder is shared across the whole loop, so every SimpleEvent and CampaignEvent in
        // the batch ends up in a single hit.
        HitBuilders.EventBuilder aggregatedEventBuilder = new HitBuilders.EventBuilder();

        for (Event2 event : events) {

            try {
                AppLog.logMessage(Level.INFO, "Preparing tracking event: " + event);

                if (event instanceof SimpleEvent) {
                    SimpleEvent simpleEvent = (SimpleEvent) event;

                    // The field name is used directly as the hit parameter. Two events with the
                    // same field overwrite each other, and because HashSet order is unspecified,
                    // which one survives is not defined.
                    aggregatedEventBuilder.set(simpleEvent.getField(), simpleEvent.getValue());
                } else if (event instanceof CampaignEvent) {
                    CampaignEvent campaignEvent = (CampaignEvent) event;

                    aggregatedEventBuilder.setCampaignParamsFromUrl(campaignEvent.getCampaignUrl());
                } else if (event instanceof CustomEvent) {
                    CustomEvent customEvent = (CustomEvent) event;
                    // A null result means the event was dropped by the mapping rules, so no hit is
                    // sent for it.
                    customEvent = mapCustomEvent(customEvent);
                    if (customEvent != null) {
                        AppLog.logMessage(Level.INFO, "Sending custom event " + customEvent);
                        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(customEvent.getCategory(), customEvent.getAction())
                                .setLabel(customEvent.getLabel());

                        // setValue takes a primitive long, so a null value is skipped rather than
                        // unboxed.
                        if (customEvent.getValue() != null) {
                            builder.setValue(customEvent.getValue());
                        }

                        tracker.send(builder.build());
                    }
                } else if (event instanceof TimingEvent) {
                    TimingEvent timingEvent = (TimingEvent) event;

                    tracker.send(new HitBuilders.TimingBuilder()
                            .setCategory(timingEvent.getCategory())
                            .setValue(timingEvent.getTime())
                            .setVariable(timingEvent.getVariable())
                            .setLabel(timingEvent.getLabel())
                            .build());
                } else if (event instanceof TransactionEvent) {
                    TransactionEvent transactionEvent = (TransactionEvent) event;
                    tracker.send(new HitBuilders.TransactionBuilder()
                            .setTransactionId(transactionEvent.getTransactionId())
                            .setAffiliation(transactionEvent.getAffiliation())
                            .setRevenue(transactionEvent.getRevenue())
                            .setTax(transactionEvent.getTax())
                            .setShipping(transactionEvent.getShipping())
                            .setCurrencyCode(transactionEvent.getCurrencyCode())
                            .build());
                } else if (event instanceof ItemEvent) {
                    ItemEvent itemEvent = (ItemEvent) event;
                    tracker.send(new HitBuilders.ItemBuilder()
                            .setTransactionId(itemEvent.getTransactionId())
                            .setName(itemEvent.getName())
                            .setSku(itemEvent.getSku())
                            .setCategory(itemEvent.getCategory())
                            .setPrice(itemEvent.getPrice())
                            .setQuantity(itemEvent.getQuantity())
                            .setCurrencyCode(itemEvent.getCurrencyCode())
                            .build());
                } else if (event instanceof  ActivityEvent) {
                    // Activity events are not sent to Google Analytics
                }
            } catch (Exception ex) {
                // Logging here and continuing lets the remaining events in the batch be sent.
                AppLog.logWithThrowable(Level.WARNING, "Unable to send analytics event " + event, ex);
            }
        }

        Map<String, String> params = aggregatedEventBuilder.build();

        // The merged hit is sent once, after every event in the batch has been processed.
        if (params.size() > 0) {
            tracker.send(params);
        }
    }

    /**
     * Builds the key as category__action, adding __label only when the label is non-null and
     * nonInteraction is false. It looks the key up, splits the mapping on "__" and returns a new
     * event with the mapped parts and the original value. Example: ("Sync", "Backup", "first try",
     * null) maps to category "Main-Menu", the second part as action and " " as label. The returned
     * event always has nonInteraction false.
     */
    private static CustomEvent mapCustomEvent(CustomEvent customEvent) {
        String key = new StringBuilder().append(customEvent.getCategory()).append("__").append(customEvent.getAction()).
                append((customEvent.getLabel() != null && !customEvent.isNonInteraction()) ? "__" + customEvent.getLabel() : "").toString();

        String mapping = Analytics.getMapping(key);

        if (mapping == null) {
            return TrackingConfig.dropUnmapped ? null : customEvent;
        }

        String[] values = mapping.split("__");

        // A mapping without "__" yields fewer than two parts. It is logged and then treated like a
        // missing mapping.
        if (values == null || values.length < 2) {
            AppLog.logMessage(Level.WARNING, "Incorrect mapping values from " + key + " to " + mapping);
            return TrackingConfig.dropUnmapped ? null : customEvent;
        }

        // The third part, when present, replaces the label; otherwise the original label is kept.
        return new CustomEvent(
                values[0],
                values[1],
                (values.length >= 3 && values[2] != null) ? values[2] : customEvent.getLabel(),
                customEvent.getValue()
        );
    }
}
