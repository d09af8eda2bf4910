-- Seed rows for the app content: the app's current versions, its privacy policy and one common problem.

INSERT IGNORE INTO card_app_version (id, equipment_type, version, download_url, update_content, force_update, add_time)
VALUES (300, 'android', '1.0.0', 'https://download.ucard.test/ucard-1.0.0.apk', 'First release.', 0, '2024-01-01 00:00:00');
INSERT IGNORE INTO card_app_version (id, equipment_type, version, download_url, update_content, force_update, add_time)
VALUES (301, 'ios', '1.0.0', 'https://download.ucard.test/ucard-1.0.0.ipa', 'First release.', 0, '2024-01-01 00:00:00');

INSERT IGNORE INTO card_app_privacy_policy (id, type, content)
VALUES (300, 'privacy', 'We keep the data you give us only to run your cards and remittances.');

INSERT IGNORE INTO card_app_common_problem_type (id, language, type) VALUES (300, 'en', 'Cards');
INSERT IGNORE INTO card_app_common_problem (id, language, type, question, answer)
VALUES (300, 'en', 'Cards', 'How do I apply for a card?', 'Open Cards, choose a card type and confirm the fee.');
