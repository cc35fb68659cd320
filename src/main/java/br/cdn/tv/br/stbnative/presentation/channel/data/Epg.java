/*
 * Holds a channel's programme list and an index into it.
 */
package br.cdn.tv.br.stbnative.presentation.channel.data;

import java.util.List;

/** A channel's guide with the programme the overlay points at. */
public final class Epg {
    private final List<Program> programsList;
    private int currentProgram;

    public Epg(int channelId, List<Program> programsList, int currentProgram) {
        this.programsList = programsList;
        this.currentProgram = currentProgram;
    }

    public List<Program> getProgramsList() {
        return programsList;
    }

    public int getCurrentProgram() {
        return currentProgram;
    }

    public void setCurrentProgram(int currentProgram) {
        this.currentProgram = currentProgram;
    }

    /**
     * Stops at the last programme. With three programmes and index 2, the test 2 + 1 < 3 fails, so
     * the index stays at 2.
     */
    public void nextProgram() {
        if (currentProgram + 1 < programsList.size()) currentProgram++;
    }

    /**
     * This step never takes the index below zero.
     */
    public void prevProgram() {
        if (currentProgram > 0) currentProgram--;
    }
}
