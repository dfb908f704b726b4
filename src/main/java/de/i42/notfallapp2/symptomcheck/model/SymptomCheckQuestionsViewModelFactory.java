/*
 * Builds the questions view model with the network and config it was given, since that view model
 * has no no-argument constructor. A request for any other view model class throws
 * IllegalArgumentException.
 */
package de.i42.notfallapp2.symptomcheck.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.symptomcheck.network.SymptomCheckNetwork;

public class SymptomCheckQuestionsViewModelFactory implements ViewModelProvider.Factory {
    SymptomCheckNetwork network;
    Config config;

    public SymptomCheckQuestionsViewModelFactory(SymptomCheckNetwork network, Config config) {
        this.network = network;
        this.config = config;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom is also true for ViewModel itself or any supertype, and each of these
        // gets a new SymptomCheckQuestionsViewModel.
        if (modelClass.isAssignableFrom(SymptomCheckQuestionsViewModel.class)) {
            return (T) new SymptomCheckQuestionsViewModel(network, config);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
