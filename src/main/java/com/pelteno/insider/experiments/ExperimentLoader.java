/*
 * Callback receiving loaded experiments, which ExperimentFactory keys by activity simple name.
 */
package com.pelteno.insider.experiments;

import java.util.ArrayList;
import java.util.HashMap;

interface ExperimentLoader {
    void loadedExperiment(HashMap<String, ArrayList<ExperimentModel>> experiments);
}
