/*
 * Transfer statistics kept separately for transcoding, with no behaviour beyond TransferStat.
 */
package com.galravo.backup.AppData.Statistics;

public class TranscodeStat extends TransferStat {
}
