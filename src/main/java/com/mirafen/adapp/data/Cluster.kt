package com.mirafen.adapp.data

/** 考点簇（闯关地图上的一站）：id + 名称 */
data class Cluster(val id: String, val name: String)
