/*
 * The alias only renames semver4j's Semver; no new type is created.
 */
package com.ixtafen.config.semver4j

typealias Semver = com.vdurmont.semver4j.Semver
