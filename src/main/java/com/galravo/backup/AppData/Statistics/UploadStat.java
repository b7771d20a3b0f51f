package com.galravo.backup.AppData.Statistics;

/**
 * Separate class so StatsCollector can find upload statistics by their class.
 */
public class UploadStat extends TransferStat {
}
